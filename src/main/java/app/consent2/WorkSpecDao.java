package app.consent2;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.impl.WorkDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The work specs' tags and progress for the work-info query (WorkSpecQueryCallable kind 0), read
 * through WorkManager's own tag and progress DAOs of the same database.
 */
public final class WorkSpecDao {

    public final WorkDatabase database;

    public WorkSpecDao(@NonNull WorkDatabase database) {
        this.database = database;
    }

    /** Fills each work spec id's list with its tags. */
    public void loadTags(@NonNull HashMap<String, ArrayList<String>> tags) {
        for (Map.Entry<String, ArrayList<String>> entry : tags.entrySet()) {
            entry.getValue().addAll(database.workTagDao().getTagsForWorkSpecId(entry.getKey()));
        }
    }

    /** Adds each work spec id's progress, when it has one. */
    public void loadProgress(@NonNull HashMap<String, ArrayList<Data>> progress) {
        for (Map.Entry<String, ArrayList<Data>> entry : progress.entrySet()) {
            Data data = database.workProgressDao().getProgressForWorkSpecId(entry.getKey());
            if (data != null) {
                entry.getValue().add(data);
            }
        }
    }
}
