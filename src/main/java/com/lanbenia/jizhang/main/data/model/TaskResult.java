package com.lanbenia.jizhang.main.data.model;

/**
 * A server answer that carries only its status.
 */
public class TaskResult extends AbstractBaseData {
}
