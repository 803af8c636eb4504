package com.comscore;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's stand-in for comScore's Configuration (android-analytics 6.5.0). On a device the SDK keeps its
 * configuration in its native library (libcomScore.so, which only Android's runtime loads): under Robolectric
 * every native call fails, so the jar's own class keeps no client and finds none. This copy, ahead of the jar on
 * the test class path (start.sh and the tests), keeps the clients that the app adds and finds a publisher's by
 * its id, as the native library does; the measurements themselves go nowhere. Only what the app and the SDK's
 * start call is here.
 */
public class Configuration {
    private final List<PublisherConfiguration> publishers = new ArrayList<>();
    private String applicationName = "";
    private String applicationVersion = "";
    private String applicationId = "";

    Configuration() {
    }

    public void addClient(ClientConfiguration client) {
        if (client instanceof PublisherConfiguration) {
            publishers.add((PublisherConfiguration) client);
        }
    }

    public PublisherConfiguration getPublisherConfiguration(String publisherId) {
        for (PublisherConfiguration publisher : publishers) {
            if (publisher.c != null && publisherId.equals(publisher.c.clientId)) {
                return publisher;
            }
        }
        return null;
    }

    public List<PublisherConfiguration> getPublisherConfigurations() {
        return new ArrayList<>(publishers);
    }

    public void setApplicationName(String name) {
        applicationName = name;
    }

    String b() {
        return applicationName;
    }

    public void setApplicationVersion(String version) {
        applicationVersion = version;
    }

    String c() {
        return applicationVersion;
    }

    public void setApplicationId(String id) {
        applicationId = id;
    }

    String a() {
        return applicationId;
    }

    /** The SDK's data directory. */
    void a(String dataDir) {
    }
}
