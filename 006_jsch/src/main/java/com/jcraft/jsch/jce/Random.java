package com.jcraft.jsch.jce;

import java.security.SecureRandom;

public class Random implements com.jcraft.jsch.Random {

    /**
     * This inner class provides {@code ThreadLocal} variables of the
     * {@code static} data required for calls to
     * {@link #fill(byte[] buffer, int start, int len)}.
     * This allows proper thread safety without the overhead of proper
     * locking during every call to {@code fill()}.
     */
    private static class ThreadLocalRandom {
        private byte[] tmp = new byte[16];
        private SecureRandom random = null;

        /**
         * Initialize variables.
         */
        ThreadLocalRandom() {
            random = new SecureRandom();
        }

        /**
         * Fill secure random byte array.
         * 
         * @param foo byte array
         * @param start offset
         * @param len max number of random byes
         */
        void fill(byte[] foo, int start, int len) {
            if (len > tmp.length) {
                tmp = new byte[len];
            }
            random.nextBytes(tmp);
            System.arraycopy(tmp, 0, foo, start, len);
        }
    }

    /**
     * The instance of each ThreadLocalRandom.
     */
    private static final ThreadLocal<ThreadLocalRandom> threadLocalRandom
            = new ThreadLocal<ThreadLocalRandom>() {
                @Override
                protected ThreadLocalRandom initialValue() {
                    return new ThreadLocalRandom();
                }
            };

    /**
     * Get a secure random byte array.
     * 
     * @param   foo   byte array
     * @param   start offset
     * @param   len   max number of random byes
     */
    @Override
    public void fill(byte[] foo, int start, int len) {
        threadLocalRandom.get().fill(foo, start, len);
    }
}
