// Stand-in for play-services-fitness' HistoryClient: keeps the inserted data sets in memory and
// completes each Task at once.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.request.DataUpdateRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HistoryClient {
    public static final List<DataSet> insertedData = Collections.synchronizedList(new ArrayList<DataSet>());

    public Task<Void> insertData(DataSet dataSet) {
        insertedData.add(dataSet);
        return Tasks.forResult(null);
    }

    public Task<Void> updateData(DataUpdateRequest request) {
        return Tasks.forResult(null);
    }
}
