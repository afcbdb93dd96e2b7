package com.jetbrains.gateway.ssh.deploy;

// One node of a key chain: LongKeyStore entries and the CipherTables companion.
public interface DeployTarget {
    long update(long key);

    void setSalt(long salt);

    void append(DeployTarget other);

    boolean lessOrEqual(DeployTarget other);

    int[] getShifts();
}
