/*
 * Empty response type with no fields, accessors or behaviour of its own.
 */
package com.gartera.bean.response;

public class ActivateCardResponse {

}
