/*
 * Holds the type, code, message and data of a response in final fields; the SDK class's start uses
 * code 101 for success and 2 for failure.
 */
package com.lansano.otpublishers.headless.Public.Response;

/**
 * Stand-in for the consent SDK's response of a start or save: type, code, message and data.
 */
public class OTResponse {
    private final String responseType;
    private final int responseCode;
    private final String responseMessage;
    private final String responseData;

    public OTResponse(String responseType, int responseCode, String responseMessage, String responseData) {
        this.responseType = responseType;
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
        this.responseData = responseData;
    }

    public String getResponseType() {
        return responseType;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public String getResponseData() {
        return responseData;
    }

    @Override
    public String toString() {
        return "OTResponse{type=" + responseType + ", code=" + responseCode + ", message="
                + responseMessage + ", data=" + responseData + "}";
    }
}
