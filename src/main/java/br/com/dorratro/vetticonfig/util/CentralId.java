/*
 * Immutable value that bundles a success flag with six text fields. The constructor sets all of
 * them once, and they are read directly as public final fields.
 */
package br.com.dorratro.vetticonfig.util;

public class CentralId {

    public final boolean success;

    public final String strMac;
    public final String strAddr;
    public final String strMod;
    public final String strVer;
    public final String strModVer;
    public final String strName;



    public CentralId (boolean success, String strMac, String strAddr, String strMod, String strVer, String strModVer, String strName)
    {
        this.success = success;
        this.strMac = strMac;
        this.strAddr = strAddr;
        this.strMod = strMod;
        this.strVer = strVer;
        this.strModVer = strModVer;
        this.strName = strName;
    }
}
