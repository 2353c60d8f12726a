package v1;

/**
 * Stand-in for the licence library's response obfuscator (the library is served by no registry,
 * and its licence server cannot be had). It keeps the keys it is given; as the stand-in checker
 * always refuses, there is no licence response to obfuscate.
 */
public class a_2 {
    public final String packageName;
    public final String deviceId;
    public final byte[] salt;

    public a_2(String packageName, String deviceId, byte[] salt) {
        this.packageName = packageName;
        this.deviceId = deviceId;
        this.salt = salt;
    }
}
