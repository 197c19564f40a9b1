package com.norratec.zxzmteacher.doodle;

/**
 * 一笔涂鸦同步数据：TransactionObserver 按动作（action）成批收到它们。
 * 目前没有代码读写它的内容，所以这里只有类型本身。
 */
public class Transaction {
}
