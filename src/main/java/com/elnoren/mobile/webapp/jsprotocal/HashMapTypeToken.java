/*
 * Gson TypeToken for HashMap<String, Object>, used to decode a JSON object string into a map.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import java.util.HashMap;

class HashMapTypeToken extends com.google.gson.reflect.TypeToken<HashMap<String, Object>> {
    HashMapTypeToken() {
    }
}
