package io.evnonix.core.model

/** CEFR vocabulary levels, easy → hard. */
enum class CefrLevel { A1, A2, B1, B2, C1, C2 }
