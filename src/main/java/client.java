final class client {
    static boolean controlFlag;
}
