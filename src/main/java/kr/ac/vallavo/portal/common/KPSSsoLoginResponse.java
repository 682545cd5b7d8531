/*
 * Thin wrapper that passes either a success data map, or an error code, message and map, straight
 * to ResponseDTO; it adds no state of its own.
 */
package kr.ac.vallavo.portal.common;

import java.util.Map;

import kr.ac.vallavo.client.end.api.dto.ResponseDTO;

/**
 * The SSO server's answer to a login: the SSO client's response DTO, an error with the server's
 * error code when the login was refused.
 */
public class KPSSsoLoginResponse extends ResponseDTO {

    public KPSSsoLoginResponse(Map<String, Object> dataMap) {
        super(dataMap);
    }

    /**
     * ServerOperation builds this form for every answer whose HTTP status is not 200.
     */
    public KPSSsoLoginResponse(String errorCode, String errorMessage, Map<String, Object> dataMap) {
        super(errorCode, errorMessage, dataMap);
    }
}
