package localserver;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the SMS service of the app's replacement server: a "sent" message is printed and
 * kept as the last message to that number, so a developer or a test can read the code.
 */
public class Sms {

    private static final Map<String, String> sOutbox = new HashMap<>();

    static synchronized void send(String phoneNum, String code) {
        sOutbox.put(phoneNum, code);
        System.out.println("[sms] to " + phoneNum + ": 验证码 " + code);
    }

    /**
     * The last code sent to this number, or null.
     */
    public static synchronized String lastCode(String phoneNum) {
        return sOutbox.get(phoneNum);
    }
}
