/*
 * Runs call operations one at a time from a list whose head is the active operation, and tracks
 * progress in an executor state. An operation goes through validation, its local handler step and
 * the REST step. An operation that waits for an answer then has a timed wait, ended by
 * setRemoteAnswer or by the timeout. Every outcome goes through finishOperationWithError, which
 * marks the operation cancelled, stops the timer, rolls back WebRTC where needed, removes it and
 * starts the next queued one. While the executor is busy, new requests are queued, refused or
 * rejected by type, and a valid end or dispose request cancels everything queued.
 */
package com.welvovik.cpaas.mobile.call.operations;

import android.os.Handler;

import com.welvovik.cpaas.mobile.call.CallServiceThreadDispatcher;
import com.welvovik.cpaas.mobile.call.api.CallState;
import com.welvovik.cpaas.mobile.call.operations.old.JoinCallOperation;
import com.welvovik.cpaas.mobile.call.operations.old.SlowStartRemoteOfferOperation;
import com.welvovik.cpaas.mobile.call.operations.old.TransferOfferOperation;
import com.welvovik.cpaas.mobile.core.webrtc.WebRTCHandler;
import com.welvovik.cpaas.mobile.utilities.exception.ErrorType;
import com.welvovik.cpaas.mobile.utilities.exception.MobileError;
import com.welvovik.cpaas.mobile.utilities.exception.MobileException;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class is responsible for control and realize an order of operations.
 * will add all operations to a queue and execute them in right order.
 */
public class OperationExecutor {
    private static final String TAG = "OperationExecutor";
    protected CallServiceThreadDispatcher threadDispatcher;
    /**
     * With a limit of 1, any non-idle executor with a queued operation counts as busy for new
     * requests.
     */
    private int MAX_NUMBER_OF_OPERATION = 1;
    private ExecutorStates executerState;
    private ArrayList<Operation> operationExecutorQueue;
    private Timer timer;
    /**
     * The operation whose offer waits for a remote answer; stopTimer clears it, so callers copy it
     * to a local variable before finishing it.
     */
    private Operation answerWaitingOperation;

    public OperationExecutor() {
        threadDispatcher = CallServiceThreadDispatcher.getInstance();
        executerState = ExecutorStates.IDLE;
        operationExecutorQueue = new ArrayList<>();
        LogManager.log(LogLevel.TRACE, TAG, "operationExecutor initialized. OperationExecutor state is changed to " + executerState);
    }

    public void addOperationToQueue(Operation operation) {
        LogManager.log(LogLevel.TRACE, TAG, "addOperationToQueue called with operation :" + operation.getOperationDescription() + ", and executor state is :" + executerState);

        // A valid end or dispose request cancels every queued operation and resets to idle. It
        // then continues below, where the empty idle queue lets it run at once. An invalid one is
        // only queued.
        if (operation instanceof EndCallOperation || operation instanceof DisposeCallOperation) {
            if (operation.isValidOperation()) {
                for (Operation op : operationExecutorQueue) {
                    op.cancelled = true;
                    LogManager.log(LogLevel.TRACE, TAG, "Operation cancelled: " + op.getOperationDescription());
                }
                operationExecutorQueue.clear();
                LogManager.log(LogLevel.TRACE, TAG, "Operation executor queue cleared. All operations removed.");
                executerState = ExecutorStates.IDLE;
            } else {
                addOperation(operation);
                return;
            }
        }

        // The head of the queue is the active operation, or null when the queue is empty.
        Operation activeOperation = operationExecutorQueue.size() > 0 ? operationExecutorQueue.get(0) : null;

        // there is a local offer waiting for an answer, and a remote request came
        if (activeOperation != null && activeOperation instanceof AnswerWaitingOperation && operation instanceof RemoteOfferOperation) {
            // A remote offer that arrives while a local offer is active takes precedence, unless
            // the answer is already being set.
            if (executerState == ExecutorStates.SETTING_ANSWER) {
                //If webrtc setting answer operation is executing, add operation to the queue
                addOperation(operation);
                return;
            }
            //Otherwise the local offer is cancelled in favour of the remote request.
            LogManager.log(LogLevel.INFO, TAG, "Local offer cancelled");
            MobileError error = new MobileError(ErrorType.REQUEST_PENDING, "Request is pending, so it is cancelled.");
            // While the offer is still being created, the failure callback fires here and no
            // rollback is done. In later states the rollback runs, and finishOperationWithError
            // decides the callback or a retry afterwards.
            if (executerState == ExecutorStates.CREATING_OFFER) {
                activeOperation.callFailOperationCallBack(error);
            }
            finishOperationWithError(activeOperation, error, executerState != ExecutorStates.CREATING_OFFER);
            answerWaitingOperation = null;
        }
        // if log executer is not idle (some operation is being processed in some point) , and maximum number of operation number is exceeded,
        // this request should not take place.
        if (executerState != ExecutorStates.IDLE && operationExecutorQueue.size() >= MAX_NUMBER_OF_OPERATION) {

            if (operation instanceof SlowStartRemoteOfferOperation) {
                // Slow start operation should be added to queue
                addOperation(operation);
            } else if (operation instanceof AnswerWaitingOperation) {
                // but localOfferoperation  and answerWaiting operation should not take place and fail callbacks should be triggered.
                MobileError err = new MobileError(ErrorType.ERROR_LOCAL_OFFER_IN_PROGRESS, "Another operation is in progress.");
                // For example, an AnswerWaitingOperation arriving while a RemoteOfferOperation is
                // active fails with REQUEST_PENDING. Behind any other active operation it fails
                // with ERROR_LOCAL_OFFER_IN_PROGRESS.
                if (activeOperation instanceof RemoteOfferOperation) {
                    err = new MobileError(ErrorType.REQUEST_PENDING, "Another remote offer operation is in progress.");
                }
                operation.callFailOperationCallBack(err);
                LogManager.log(LogLevel.ERROR, TAG, operation.getOperationDescription() + " failed , Another operation is in progress.");
            } else if (operation instanceof RemoteOfferOperation) {
                if (activeOperation != null && activeOperation instanceof RemoteOfferOperation) {
                    // An accept that arrives while a pre-accept is active is queued so that it
                    // runs after it.
                    if (activeOperation instanceof ICallPreAcceptOperation && operation instanceof ICallAcceptOperation) {
                        addOperation(operation);
                        return;
                    }
                    // there is a remoteOfferOperation in progress and another remoteOfferOperation requested for same callId
                    if (((RemoteOfferOperation) activeOperation).notificationID.equals(((RemoteOfferOperation) operation).notificationID)) {
                        return;
                    }
                }
                // if a remote request is sent for another call, this should be rejected.
                ((RemoteOfferOperation) operation).sendRejectRequestToServer();

            } else if (operation instanceof AnswerOperation && (activeOperation instanceof SessionProgressOperation)) {
                // add operation to queue, similar to slow session start operation
                addOperation(operation);
            }
            return;
        }

        // executeNextOperation starts the queue head, which is this operation only when the queue
        // was empty.
        addOperation(operation);

        executeNextOperation();
    }

    private void addOperation(Operation operation) {
        operationExecutorQueue.add(operation);
        String activeOperation = operationExecutorQueue.size() > 0 ? operationExecutorQueue.get(0).getOperationDescription() : "There is no active operation";
        LogManager.log(LogLevel.TRACE, TAG, "Operation added to queue: " + operation.getOperationDescription() + ". Active operation in the queue: " + activeOperation);
    }

    private void executeNextOperation() {
        if (operationExecutorQueue.size() == 0) return;

        Operation operation = operationExecutorQueue.get(0);
        executeOperation(operation);
    }

    private void executeOperation(final Operation operation) {
        LogManager.log(LogLevel.INFO, TAG, operation.getOperationDescription() + " is being executed.");

        // Validity is checked when an operation starts, not when it is queued, so a state change
        // while it waits can make a queued operation fail.
        if (!operation.isValidOperation()) {
            notValidOperation(operation);
            return;
        }

        executerState = operation.initialExecutorState;

        operation.executeWithHandler(new OperationInterface() {
            @Override
            public void onFinish() {

                // Each callback returns early once the operation is cancelled, so results that
                // arrive after an end request or after the operation already finished are ignored.
                if (operation.cancelled) return;

                executerState = ExecutorStates.SENDING_REST;

                operation.sendRestToServer(new OperationInterface() {
                    @Override
                    public void onFinish() {
                        if (operation.cancelled) return;

                        if (operation instanceof AnswerWaitingOperation) {
                            // If setRemoteAnswer ran first, the state is already SETTING_ANSWER
                            // and the answer handling finishes the operation, so no wait is
                            // started.
                            if (ExecutorStates.SENDING_REST.equals(executerState) && answerWaitingOperation == null) {
                                LogManager.log(LogLevel.TRACE, TAG, "REST response came for local offer operation. Will wait for answer.");
                                startWaitingRespondCallUpdate(operation);
                            } else {
                                LogManager.log(LogLevel.INFO, TAG, "REST response came after RespondCallUpdate. RespondCallUpdate is already processed, no need to wait for answer.");
                            }
                        } else {
                            // Operations that need no answer finish successfully as soon as the
                            // REST step succeeds.
                            finishOperationWithError(operation, null, true);
                        }
                    }

                    @Override
                    public void onFail(MobileError error) {
                        if (operation.cancelled) return;

                        // A nonzero retryAfter re-queues the operation after that many seconds, so
                        // the application hears of the failure only when no retry is scheduled.
                        // REST failures are not rolled back.
                        if (error.retryAfter == 0d)
                            operation.callFailOperationCallBack(error);

                        finishOperationWithError(operation, error, false);
                    }
                });
            }

            @Override
            public void onFail(MobileError error) {
                if (operation.cancelled) return;

                LogManager.log(LogLevel.ERROR, TAG, "Executing " + operation.getOperationDescription() + " fail with error: " + error.getErrorMessage());
                // A failure in the local step is rolled back before the failure callback fires.
                finishOperationWithError(operation, error, true);
                operation.callFailOperationCallBack(error);
            }
        });
    }

    private void executeWithDelay(final Operation operation, Double delay) {
        // Zero means no retry. Otherwise a delay of 2.5 seconds, for example, is posted as 2500 ms
        // on a Handler bound to the current thread's Looper. The operation then goes back through
        // addOperationToQueue with its cancelled flag cleared, so its callbacks count again.
        if (delay == 0d) return;

        LogManager.log(LogLevel.INFO, TAG, operation.getOperationDescription() + " failed, will be executed after " + delay + " sec");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                operation.cancelled = false;
                addOperationToQueue(operation);
            }
        }, (long) (delay * 1000));
    }

    public void setRemoteAnswer(final String remoteSDP) {
        // An answer may arrive before the REST response. It is accepted then only while the REST
        // step is in progress, and is applied to the queue head.
        if (answerWaitingOperation == null) {
            //No operation is waiting yet; the answer may belong to the operation still sending REST
            if (!ExecutorStates.SENDING_REST.equals(executerState)) {
                LogManager.log(LogLevel.INFO, TAG, "RespondCallUpdate is received, but there was no operation waiting for an answer!");
                return;
            }
            LogManager.log(LogLevel.INFO, TAG, "RespondCallUpdate is received when waiting for REST response. Answer will be set for first operation in queue.");
            answerWaitingOperation = operationExecutorQueue.get(0);
        }

        LogManager.log(LogLevel.TRACE, TAG, "RespondCallUpdate is received");

        final Operation op = answerWaitingOperation;

        // stopTimer also clears answerWaitingOperation, which is why the operation was copied to
        // op first.
        stopTimer();

        // SETTING_ANSWER makes a late REST success skip the wait and makes remote offers queue
        // behind this operation. The cast below requires the operation to be an
        // AnswerWaitingOperation.
        executerState = ExecutorStates.SETTING_ANSWER;

        ((AnswerWaitingOperation) op).setIncomingAnswer(remoteSDP, new WebRTCHandler() {
            @Override
            public void onSuccess(String sdp) {
                finishOperationWithError(op, null, true);
            }

            @Override
            public void onFail(MobileError error) {
                LogManager.log(LogLevel.ERROR, TAG, "setting incoming answer process can not be completed. Error: " + error.getErrorMessage());
                finishOperationWithError(op, error, true);
                op.callFailOperationCallBack(error);
            }
        });
    }

    private void startWaitingRespondCallUpdate(Operation theOperation) {
        if (theOperation.cancelled) return;

        executerState = ExecutorStates.WAITING_RESPOND_CALL_UPDATE;
        LogManager.log(LogLevel.INFO, TAG, "Waiting for respondCallUpdate ");

        answerWaitingOperation = theOperation;

        // The java.util.Timer fires on its own thread after waitingTimeoutValue seconds, 32 s by
        // default, and the timeout handling is handed to the call service thread dispatcher.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                threadDispatcher.dispatchTask(new Runnable() {
                    @Override
                    public void run() {
                        waitingTimeOut();
                    }
                });
            }
        }, 1000 * theOperation.waitingTimeoutValue);
    }

    private void stopTimer() {
        // The waiting operation is cleared along with the timer, so a later timeout or answer
        // finds nothing to act on.
        if (timer != null) {
            timer.cancel();
        }

        timer = null;
        answerWaitingOperation = null;
    }

    private void waitingTimeOut() {
        // A timeout that comes after an answer or a finish has already cleared the waiting
        // operation does nothing.
        if (answerWaitingOperation == null) {
            stopTimer();
            return;
        }

        MobileError error = new MobileError(ErrorType.PROCESS_FAILURE, "Operation did not get response.");

        // A timed-out transfer offer is not rolled back: the failure is reported and the whole
        // call is ended, and an exception from ending it is only printed.
        if (answerWaitingOperation instanceof TransferOfferOperation) {
            answerWaitingOperation.callFailOperationCallBack(error);
            try {
                answerWaitingOperation.getCall().endCall();
            } catch (MobileException e) {
                e.printStackTrace();
            }
        } else {
            // finishing the operation clears answerWaitingOperation
            Operation operation = answerWaitingOperation;
            finishOperationWithError(operation, error, true);
            operation.callFailOperationCallBack(error);
        }
    }

    public void finishOperationWithError(MobileError error) {
        // This public entry fails the operation that waits for an answer. It does nothing when
        // none is waiting, and a null error finishes it as a success.
        if (answerWaitingOperation == null) return;
        // finishing the operation clears answerWaitingOperation
        Operation operation = answerWaitingOperation;
        finishOperationWithError(operation, error, true);
        // callback should be triggered according to error type , if needed, otherwise already triggered inside this method
        if (error != null
                && error.getErrorType() != ErrorType.SESSION_FAILED
                && error.getErrorType() != ErrorType.REQUEST_PENDING
                && error.getErrorType() != ErrorType.REQUEST_PENDING_NOTIFICATION) {
            operation.callFailOperationCallBack(error);
        }
    }

    private void finishOperationWithError(Operation operation, MobileError error, boolean rollbackNeeded) {
        // Marking it cancelled first makes any later callback of this operation return early.
        operation.cancelled = true;

        stopTimer();

        // On success the operation is removed, and the next queued one may start, before its
        // success callback is called.
        if (error == null) {
            LogManager.log(LogLevel.INFO, TAG, operation.getOperationDescription() + " finished successfully");
            clearActiveOperation(operation);
            operation.callSuccessOperationCallBack();
            return;
        }

        if (rollbackNeeded) {
            LogManager.log(LogLevel.INFO, TAG, operation.getOperationDescription() + " failed, rolling back");
            // A session failure, a transfer offer or a join skips the WebRTC rollback and reports
            // the failure at once.
            if (error.getErrorType() == ErrorType.SESSION_FAILED || operation instanceof TransferOfferOperation || operation instanceof JoinCallOperation) {
                clearActiveOperation(operation);
                operation.callFailOperationCallBack(error);
                return;
            }
            startWebRTCRollbackProcess(operation, new OperationInterface() {
                @Override
                public void onFinish() {
                    // Only pending-request errors are reported here, either by a retry after
                    // retryAfter seconds or by the failure callback; for other errors the caller
                    // fires the callback.
                    if (error.getErrorType() == ErrorType.REQUEST_PENDING || error.getErrorType() == ErrorType.REQUEST_PENDING_NOTIFICATION) { //rollback ended and request is cancelled all operations
                        if (error.retryAfter > 0) {
                            executeWithDelay(operation, error.retryAfter);
                        } else {
                            operation.callFailOperationCallBack(error);
                        }
                    }
                    clearActiveOperation(operation);
                }

                @Override
                public void onFail(MobileError error) {
                    // If the rollback fails, the call is ended with an error state. As an end
                    // operation it cancels and clears the whole queue when it is valid.
                    CallState callEndState = new CallState(CallState.Type.ENDED, "Rollback failed on " + operation.getOperationDescription(), CallState.ENDED_BY_ERROR);
                    EndCallOperation endCallOperation = new EndCallOperation(operation.getCall(), callEndState, false);
                    addOperationToQueue(endCallOperation);
                }
            });
        } else {
            // Without rollback, a retry is scheduled when retryAfter is nonzero, and the operation
            // is removed.
            LogManager.log(LogLevel.INFO, TAG, operation.getOperationDescription() + " failed, no need to rollback");
            executeWithDelay(operation, error.retryAfter);
            clearActiveOperation(operation);
        }
    }

    private void clearActiveOperation(Operation operation) {
        // End and dispose operations empty the queue and start nothing after them.
        if (operation instanceof EndCallOperation || operation instanceof DisposeCallOperation) {
            operationExecutorQueue.clear();
            LogManager.log(LogLevel.TRACE, TAG, "Operation executor queue cleared. All operations removed.");
        } else {
            String operationDescription = operation.getOperationDescription();
            LogManager.log(LogLevel.TRACE, TAG, "Removing active operation: " + operationDescription);
            operationExecutorQueue.remove(operation);
            // The state is reset to idle before the next operation starts, and that operation then
            // sets its own initial state.
            executerState = ExecutorStates.IDLE;
            if (operationExecutorQueue.size() > 0) {
                LogManager.log(LogLevel.TRACE, TAG, "Another operation is in the queue. Start to executing it.");
                executeNextOperation();
            }
        }
    }

    private void startWebRTCRollbackProcess(final Operation operation, final OperationInterface rollbackInterface) {
        // An ended call needs no rollback, so the finish callback runs at once and the state does
        // not change to PROCESSING_ROLLBACK.
        if (operation.getCall().getCallState().getType() == CallState.Type.ENDED) {
            rollbackInterface.onFinish();
            return;
        }

        executerState = ExecutorStates.PROCESSING_ROLLBACK;
        operation.webRTCRollback(new WebRTCHandler() {
            @Override
            public void onSuccess(String sdp) {
                rollbackInterface.onFinish();
                LogManager.log(LogLevel.TRACE, TAG, "Webrtc rollback operation is completed.");
            }

            @Override
            public void onFail(MobileError error) {
                LogManager.log(LogLevel.ERROR, TAG, "WebRTC rollback failed. Error: " + error.getErrorMessage());
                rollbackInterface.onFail(error);
            }
        });
    }

    public ExecutorStates getExecuterState() {
        return executerState;
    }

    private void notValidOperation(final Operation operation) {
        // An invalid operation is finished without rollback and then given a not-allowed failure.
        // Finishing removes it, so the next queued operation starts.
        MobileError error = new MobileError(ErrorType.NOT_ALLOWED_METHOD_FAILURE, "Operation is not valid.");
        LogManager.log(LogLevel.ERROR, TAG, operation.getOperationDescription() + " " + error.getErrorMessage());
        finishOperationWithError(operation, error, false);
        operation.callFailOperationCallBack(error);
    }
}
