/*
 * Error-response form of ResponseDTO. Its map-only constructor marks an error, unlike the parent's
 * map-only form, and the other constructors pass straight through.
 */
package kr.ac.vallavo.client.end.api.dto;

import java.util.Map;

/**
 * Error 발생시 응답 데이터를 담는 용도의 DTO.
 */
public class ResponseErrorDTO extends ResponseDTO {
  private static final long serialVersionUID3 = 1;

  public ResponseErrorDTO(Map<String, Object> dataMap_) {
    super(true, dataMap_);
  }

  /**
   * The caller sets the flag here, so false is possible.
   */
  public ResponseErrorDTO(boolean error_, Map<String, Object> dataMap_) {
    super(error_, dataMap_);
  }

  public ResponseErrorDTO(String errorCode_, String errorMessage_) {
    super(errorCode_, errorMessage_);
  }

  public ResponseErrorDTO(String errorCode_, String errorMessage_, Map<String, Object> dataMap_) {
    super(errorCode_, errorMessage_, dataMap_);
  }
}
