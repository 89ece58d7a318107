package com.daltevex.common.file

/* A kind of file, by its extensions (without the dot) */
class FileType(val description: String, vararg val extensions: String)
