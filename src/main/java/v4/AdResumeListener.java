package v4;

import app.events2.EventListener;
import app.events2.TitleEvent;

/** Listener for the player event: an ad resumes with its title. The player's dispatchers call it. */
public interface AdResumeListener extends EventListener {

    void onTitle(TitleEvent event);
}
