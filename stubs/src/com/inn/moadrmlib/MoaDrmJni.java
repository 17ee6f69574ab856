/*
 * Stand-in for the MOA DRM SDK's JNI holder classes (com.inn.moadrmlib), which no registry serves: the licence the
 * SDK hands back for this device.
 */
package com.inn.moadrmlib;

public class MoaDrmJni {

    public static class moadrmLicenseRtn {
        public byte[] arrLicense;
    }
}
