/*
 * Plain holder of four public version fields; toString prints all four in one bracketed line.
 */
package com.valvalio.data;

public class VersionData {
	public String LastVersion;
	public String CompatibleVersion;
	public String UpdateURL;
	public String Introduction;

	@Override
	public String toString() {
		return "VersionData [LastVersion=" + LastVersion
				+ ", CompatibleVersion=" + CompatibleVersion + ", UpdateURL="
				+ UpdateURL + ", Introduction=" + Introduction + "]";
	}

}
