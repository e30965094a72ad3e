/*
 * Splits an account's used quota into one machine's share and the share of all other machines.
 */
package com.ralvotec.ui;

import com.ralvotec.model.QuotaAccountInfo;

public final class QuotaCalculator {

    private QuotaCalculator() {
    }

    public static long getMachineUsage(QuotaAccountInfo quotaAccountInfo, String machineName) {
        return quotaAccountInfo.getMachineUsage().getOrDefault(machineName, 0L);
    }

    /**
     * Total used quota minus this machine's share. An unknown name counts as 0, so the whole used
     * quota goes to the others. For example, 500 used with this machine at 200 gives 300.
     */
    public static long getOtherMachinesUsage(QuotaAccountInfo quotaAccountInfo, String machineName) {
        return quotaAccountInfo.getUsedQuota() - getMachineUsage(quotaAccountInfo, machineName);
    }
}
