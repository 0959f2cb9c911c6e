package com.liu.mframe.base;

import java.io.Serializable;

/**
 * Base of the Gson models, Serializable so that they travel in Intents.
 */
public class BaseModel implements Serializable {
}
