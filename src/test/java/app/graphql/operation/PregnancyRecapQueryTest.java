/*
 * Checks the JSON variables PregnancyRecapQuery writes. The expected string holds exactly the
 * three values wrapped in Present, in constructor order, and has no key for the three arguments
 * given as G2.f_2.e.
 */
package app.graphql.operation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.adapter.Present;
import okio.Buffer;

public class PregnancyRecapQueryTest {

    private static String variables(PregnancyRecapQuery query) {
        Buffer body = new Buffer();
        H2.a_2 writer = new H2.a_2(body);
        writer.u();
        query.b(writer, G2.c_2.a);
        writer.O();
        return body.readUtf8();
    }

    @Test
    public void givenMonthIsSent() {
        PregnancyRecapQuery query = new PregnancyRecapQuery(new Present<>(5), G2.f_2.e, G2.f_2.e, G2.f_2.e,
                new Present<>(false), new Present<>("fruit"));
        // The order and the spacing of the keys must match exactly, because the comparison is
        // between strings.
        assertEquals("{\"month\":5,\"isTwins\":false,\"babySize\":\"fruit\"}", variables(query));
    }
}
