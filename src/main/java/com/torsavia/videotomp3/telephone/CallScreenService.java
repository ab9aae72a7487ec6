/*
 * Answers every screened call with an empty CallResponse, which neither blocks, rejects nor
 * silences it.
 */
package com.torsavia.videotomp3.telephone;

import android.telecom.Call;
import android.telecom.CallScreeningService;

/**
 * The call-screening service that Android binds once the app holds the call-screening role
 * (CallScreenPresenter.requestCallScreenRole); the system grants that role only to an app that
 * declares one. Each call gets the default response: it goes on as usual.
 */
public class CallScreenService extends CallScreeningService {

    @Override
    public void onScreenCall(Call.Details callDetails) {
        // Every screened call must get a response, so this call is made even though it changes
        // nothing.
        respondToCall(callDetails, new CallResponse.Builder().build());
    }
}
