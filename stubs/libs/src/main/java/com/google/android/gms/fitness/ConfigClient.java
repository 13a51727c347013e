// Stand-in for play-services-fitness' ConfigClient: records that Fit was disabled and completes
// the Task at once.
package com.google.android.gms.fitness;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ConfigClient {
    public static volatile boolean fitDisabled;

    public Task<Void> disableFit() {
        fitDisabled = true;
        return Tasks.forResult(null);
    }
}
