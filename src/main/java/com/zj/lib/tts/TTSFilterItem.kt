/*
 * Gson-mapped entry pairing a TTS name with its list of languages.
 */
package com.zj.lib.tts

import com.google.gson.annotations.SerializedName

data class TTSFilterItem(
    @SerializedName("TTS_NAMES") val name: String, @SerializedName("languages") val languages: List<String>
)
