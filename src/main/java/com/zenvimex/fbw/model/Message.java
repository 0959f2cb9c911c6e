/*
 * Declares no fields or methods beyond what BaseModel gives.
 */
package com.zenvimex.fbw.model;

import com.liu.mframe.base.BaseModel;

public class Message extends BaseModel {
}
