/*
 * Account storage figures: total quota used, the account limit, and a map from machine name to
 * each machine's usage. The map is kept as the same reference that was passed in, so later changes
 * to it by the caller show through getMachineUsage.
 */
package com.ralvotec.model;

import java.util.Map;

public class QuotaAccountInfo {

    private final long usedQuota;
    private final long accountQuota;
    private final Map<String, Long> machineUsage;

    public QuotaAccountInfo(long usedQuota, long accountQuota, Map<String, Long> machineUsage) {
        this.usedQuota = usedQuota;
        this.accountQuota = accountQuota;
        this.machineUsage = machineUsage;
    }

    public long getUsedQuota() {
        return usedQuota;
    }

    public long getAccountQuota() {
        return accountQuota;
    }

    public Map<String, Long> getMachineUsage() {
        return machineUsage;
    }
}
