/*
 * Checks the shared helpers end to end: JsonHelper's conversions with its adapters, Regex lookups
 * and matching, and how ServiceExceptionHelper and ApplicationException read an exception's cause
 * chain.
 */
package com.dallanix.mkcontroller.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.junit.Test;

public class CommonTest {

    /**
     * One field for each conversion rule: a whole Double, a fractional Double, a Date, and a field
     * to leave out.
     */
    static class Sample {
        String name = "a";
        Double whole = 5.0;
        Double part = 2.5;
        Date at = new Date(1500);
        String secret = "s";
    }

    @Test
    public void convertsJson() {
        // Fields appear in declaration order; 5.0 is written as 5, and Date(1500) as 1.5 s after
        // the epoch in UTC.
        String compact = "{\"name\":\"a\",\"whole\":5,\"part\":2.5,\"at\":\"1970-01-01T00:00:01.500Z\",\"secret\":\"s\"}";
        assertEquals(compact, JsonHelper.toJsonStore(new Sample()));
        assertTrue(JsonHelper.toJson(new Sample()).contains("\n  \"whole\": 5,\n"));
        assertEquals(new Date(1500), JsonHelper.<Sample>fromJson(compact, Sample.class).at);
        assertEquals("a", JsonHelper.toMap(compact).get("name"));
        assertEquals(Collections.singletonMap("b", "c"), JsonHelper.toMapList("[{\"b\":\"c\"}]").get(0));
        // The typed map gives Integer 2, not a Double.
        Map<String, Integer> ints = JsonHelper.toType("{\"b\":2}", JsonHelper._int_map_type);
        assertEquals(Integer.valueOf(2), ints.get("b"));
        assertFalse(JsonHelper.toJsonIgnoreFields(new Sample(), Arrays.asList("secret")).contains("secret"));
        assertEquals("{\"b\":2}", JsonHelper.toOneLine("{\n  \"b\": 2\n}"));
    }

    @Test
    public void matchesRegex() {
        // get finds a constant by its exact pattern text and gives null for any other.
        assertSame(Regex.EMAIL, Regex.get(Regex.EMAIL.value()));
        assertNull(Regex.get("[a-z]"));
        assertTrue(Regex.EMAIL.matched("a.b@example.com"));
        assertFalse(Regex.ALPHANUMERIC.matched("a b"));
        assertTrue(Regex.ALPHANUMERIC.matched(""));
    }

    @Test
    public void mapsExceptions() {
        // A RecordNotFoundException one level down still gives 404; a chain without one gives 500.
        Exception notFound = new IllegalStateException("outer", new RecordNotFoundException("missing"));
        assertTrue(ServiceExceptionHelper.get(notFound).toString().contains("httpStatus=404"));
        assertTrue(ServiceExceptionHelper.get(new IllegalStateException("x")).toString().contains("httpStatus=500"));
        ApplicationException known = new ApplicationException(409, "Conflict", "taken");
        // An ApplicationException found in the chain is returned itself.
        assertSame(known, ServiceExceptionHelper.get(new IllegalStateException(known)));
        assertEquals(Arrays.asList("outer", "missing"), ApplicationException.getExceptionMessageChain(notFound));
        // The messages of both chains, in order, joined by ", ".
        assertEquals("outer, missing, taken", ApplicationException.getExceptionMessageChainString(notFound, known));
    }
}
