/*
 * Extends the general payload with an error flag, code and message, so one object carries either
 * data or a failure. The constructor chosen sets the flag: data-only forms default to no error,
 * and forms taking a code and message always mark an error.
 */
package kr.ac.vallavo.client.end.api.dto;

import java.util.Map;

/**
 * 응답용 Payload 를 담는 일반적인 용도의 DTO.
 */
public class ResponseDTO extends GeneralDTO {
  private static final long serialVersionUID2 = 1;
  private boolean error = false;
  private String errorCode;
  private String errorMessage;

  public String getErrorCode() {
    return this.errorCode;
  }

  public String getErrorMessage() {
    return this.errorMessage;
  }

  public boolean isError() {
    return this.error;
  }

  public void setError(boolean error_) {
    this.error = error_;
  }

  public void setErrorCode(String errorCode_) {
    this.errorCode = errorCode_;
  }

  public void setErrorMessage(String errorMessage_) {
    this.errorMessage = errorMessage_;
  }

  public ResponseDTO(Map<String, Object> dataMap_) {
    this(false, dataMap_);
  }

  public ResponseDTO(boolean error_, Map<String, Object> dataMap_) {
    super(dataMap_);
    this.error = error_;
  }

  /**
   * Runs the inherited no-arg constructor, so the payload is an empty map.
   */
  public ResponseDTO(String errorCode_, String errorMessage_) {
    this.error = true;
    this.errorCode = errorCode_;
    this.errorMessage = errorMessage_;
  }

  public ResponseDTO(String errorCode_, String errorMessage_, Map<String, Object> dataMap_) {
    super(dataMap_);
    this.error = true;
    this.errorCode = errorCode_;
    this.errorMessage = errorMessage_;
  }

  public ResponseDTO() {
    // Passing null still leaves an empty map, because addDataMap creates it.
    this(false, null);
  }
}
