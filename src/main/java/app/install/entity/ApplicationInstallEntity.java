/*
 * A Snowplow entity for an application install. It carries an empty data map and reports a fixed
 * Iglu schema URI for application_install version 1-0-0.
 */
package app.install.entity;

import analytics.events.SnowplowEntity;

import java.util.Map;

import kotlin.collections.MapsKt;

public final class ApplicationInstallEntity extends SnowplowEntity {
    public static final int VERSION = 0;

    @Override // analytics.events.SnowplowEntity
    public final Map getData() {
        return MapsKt.emptyMap();
    }

    @Override // analytics.events.SnowplowEntity
    public final String getSchema() {
        return "iglu:com.snowplowanalytics.mobile/application_install/jsonschema/1-0-0";
    }
}
