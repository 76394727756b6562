/*
 * Declares an empty class with no members; CustomerAdapter holds a list of it.
 */
package com.valvalio.comm;

public class BoostItem {}
