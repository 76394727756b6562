/*
 * Plain holder of six public mutable fields, with no logic.
 */
package com.valvalio.data;

public class SmsParserObj {

    public String AreaId;

    public String TS;

    public int TemplateId;

    public String Regex;

    public String Command;

    public String Status;
}
