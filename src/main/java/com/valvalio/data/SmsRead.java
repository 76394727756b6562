/*
 * Empty class with no fields or methods; instances carry no state.
 */
package com.valvalio.data;

public class SmsRead {
}
