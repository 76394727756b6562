package com.valvalio.data;

/**
 * Points part of the getInfo and retrievePoint answers. No caller reads its members, so it maps
 * no field (unknown JSON fields are ignored).
 */
public class PointInfo {
}
