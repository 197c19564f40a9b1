/*
 * Callback that receives an action string with a list of Transaction objects.
 */
package com.norratec.zxzmteacher.doodle;

import java.util.List;

public interface TransactionObserver {
    void onTransaction(String action, List<Transaction> list);
}
