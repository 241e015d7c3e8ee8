package com.hihonor.associateassistant;

/**
 * DragAndDropActivity继承了MainActivity
 */
public class DragAndDropActivity extends MainActivity {
}
