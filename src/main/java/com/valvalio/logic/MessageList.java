/*
 * Empty class with no fields or methods.
 */
package com.valvalio.logic;

public class MessageList {

}
