/*
 * These tests check bean equality and cloning, JSON field naming, the type-code parser registry
 * and the service locator's refusal rule.
 */
package com.belrivex.dorvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioGoddessDetail;
import com.belrivex.dorvolio.dorvolio.mine.data.DorvolioSecretPicBean;
import com.belrivex.dorvolio.message.codec.ClassMappedParser;
import com.belrivex.service.locator.ServiceLocator;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Rules of the data beans, the service lookup and the message type registry. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataRulesTest {

    @Test
    public void goddessDetailComparesCoversAndClonesThem() throws Exception {
        DorvolioGoddessDetail a = new DorvolioGoddessDetail();
        a.setUserId("7");
        a.setCovers(new ArrayList<>(Arrays.asList("a.jpg", "b.jpg")));
        // The clone must equal the original, yet adding a cover to the copy must leave the
        // original at 2 covers, so the list is not shared.
        DorvolioGoddessDetail copy = (DorvolioGoddessDetail) a.clone();
        assertEquals(a, copy);
        copy.getCovers().add("c.jpg");
        assertEquals(2, a.getCovers().size());
        // Equality includes the covers, so the grown copy is no longer equal.
        assertNotEquals(a, copy);
        assertEquals("[\"a.jpg\",\"b.jpg\"]", a.getCoversAsString());
        a.setCovers(new ArrayList<>());
        // An empty cover list renders as "" rather than "[]".
        assertEquals("", a.getCoversAsString());
        // The region comes out as "India" though only the user ID and covers were set.
        assertEquals("India", a.getRegionName());
    }

    @Test
    public void secretPictureReadsAddressAsUrl() {
        // The JSON key "address" fills url, and type 1 makes isVideo true.
        DorvolioSecretPicBean bean = new Gson().fromJson("{\"address\":\"x.png\",\"type\":1}", DorvolioSecretPicBean.class);
        assertEquals("x.png", bean.url);
        assertTrue(bean.isVideo());
        // When written back out, the value appears under "url", not "address".
        assertTrue(new Gson().toJson(bean).contains("\"url\":\"x.png\""));
    }

    @Test
    public void parserMapsTypeCodesAndLaterRegistrationWins() {
        ClassMappedParser<String> parser = new ClassMappedParser<String>() {
            @Override
            public Object parse(String s) {
                // The anonymous parser treats the string as a type code and returns the class
                // looked up for it.
                return classFor(Integer.parseInt(s));
            }
        };
        parser.registerClass(2007, String.class);
        // Registering 2007 a second time replaces String with Integer.
        parser.registerClass(2007, Integer.class);
        assertEquals(Integer.class, parser.parse("2007"));
        // An unregistered code gives null.
        assertEquals(null, parser.parse("2008"));
    }

    @Test
    public void serviceLocatorRefusesInterfacesWithoutImplementationName() {
        try {
            ServiceLocator.getService(Runnable.class);
            throw new AssertionError("expected a refusal");
        } catch (RuntimeException expected) {
            // Runnable lacks the required annotation, and the refusal's message names the
            // isAnnotationPresent check.
            assertTrue(expected.getMessage().contains("isAnnotationPresent"));
        }
        // A refused lookup leaves nothing cached in the locator's map.
        assertFalse(ServiceLocator.hashMap.containsKey(Runnable.class));
    }
}
