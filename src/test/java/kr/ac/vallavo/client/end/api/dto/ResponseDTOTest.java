/*
 * Checks how ResponseDTO converts the raw values of a server response map: strings or numbers
 * become int, long, double and String, "1" or Boolean.TRUE count as true, and absent or unparsable
 * keys give 0 or null. It also checks that ResponseErrorDTO reports an error with its ErrorCode
 * and message.
 */
package kr.ac.vallavo.client.end.api.dto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import kr.ac.vallavo.client.end.api.ErrorCode;

import org.junit.Test;

public class ResponseDTOTest {

    @Test
    public void valuesConvertFromWhatTheServerSent() {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("count", "12");
        data.put("bad", "x1");
        data.put("big", 7);
        // "4294967296" is one past the int range, so it shows getLong reads values an int cannot
        // hold.
        data.put("huge", "4294967296");
        data.put("rate", "2.5");
        data.put("flag", "1");
        data.put("on", Boolean.TRUE);
        ResponseDTO response = new ResponseDTO(data);

        assertEquals(12, response.getInt("count"));
        // "x1" does not parse, and getInt returns 0 for it just as for a missing key instead of
        // throwing.
        assertEquals(0, response.getInt("bad"));
        assertEquals(0, response.getInt("missing"));
        assertEquals(7L, response.getLong("big"));
        assertEquals(4294967296L, response.getLong("huge"));
        assertEquals(2.5, response.getDouble("rate"), 0);
        assertEquals("7", response.getString("big"));
        assertNull(response.getString("missing"));
        assertTrue(response.isTrue("flag"));
        assertTrue(response.isTrue("on"));
        // A nonzero number string such as "12" is not treated as true.
        assertFalse(response.isTrue("count"));
        assertFalse(response.isError());
        assertTrue(response.toString().startsWith("ResponseDTO{"));
        assertTrue(response.toString().contains("count='12'"));
    }

    @Test
    public void errorResponsesCarryTheirCode() {
        ResponseErrorDTO error = new ResponseErrorDTO(ErrorCode.SSO_LOGIN_PASSWORD_INCORRECT, "wrong password");

        assertTrue(error.isError());
        assertEquals(ErrorCode.SSO_LOGIN_PASSWORD_INCORRECT, error.getErrorCode());
        assertEquals("wrong password", error.getErrorMessage());
        // isError is true even for an empty map with no error code in it.
        assertTrue(new ResponseErrorDTO(new LinkedHashMap<>()).isError());
    }
}
