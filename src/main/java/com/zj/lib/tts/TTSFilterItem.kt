package com.zj.lib.tts

import ic.c_2

/**
 * Each constructor parameter is annotated with the key it is stored under when serialized.
 */
data class TTSFilterItem(
    @c_2("TTS_NAMES") val name: String, @c_2("languages") val languages: List<String>
)
