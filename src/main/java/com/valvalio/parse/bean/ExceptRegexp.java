package com.valvalio.parse.bean;

/**
 * The "exceptRegexp" part of a template's regex JSON (see RegexpBean). Nothing reads its
 * contents, so it has no properties; Jackson fills it and skips what the JSON holds.
 */
public class ExceptRegexp {

}
