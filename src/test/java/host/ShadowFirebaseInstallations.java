package host;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.installations.FirebaseInstallations;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.UUID;

/**
 * The app installation's Firebase id, which the library would register with Firebase's servers (the
 * host has no Firebase project): made once for the installation. Set for every test in
 * robolectric.properties.
 */
@Implements(FirebaseInstallations.class)
public class ShadowFirebaseInstallations {

    private static FirebaseInstallations instance;
    private static final String ID = UUID.randomUUID().toString().replace("-", "").substring(0, 22);

    @Implementation
    protected static synchronized FirebaseInstallations getInstance() {
        if (instance == null) {
            instance = Shadow.newInstanceOf(FirebaseInstallations.class);
        }
        return instance;
    }

    @Implementation
    protected Task<String> getId() {
        return Tasks.forResult(ID);
    }
}
