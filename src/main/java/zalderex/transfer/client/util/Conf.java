package zalderex.transfer.client.util;

/**
 * Client-wide constants.
 */
public class Conf {

    //user agent sent with every http request
    public final static String USER_AGENT = "TransferClient/1.0";
}
