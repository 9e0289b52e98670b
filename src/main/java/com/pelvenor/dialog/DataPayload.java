package com.pelvenor.dialog;

import java.util.HashMap;

/**
 * Set of values (name to value) passed with a data notification.
 * 
 */
class DataPayload extends HashMap {
}
