package cn.selnorex.pedometer.call;

/**
 * The type of LoginActivity's callReceiver field, which nothing sets or registers: calls reach the
 * band through the running MyPushMsgService's own call-state listener.
 */
public class CallReceiver {
}
