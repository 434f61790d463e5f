/*
 * Wraps an editor so every key is AES-encrypted before it is written. Only String values are
 * encrypted too, while Int, Long and Boolean values pass through unchanged. Each put returns this
 * wrapper, so chained calls keep encrypting.
 */
package cn.m4399.analy

class EncryptedEditor(
        editor: SqliteKvEditor
): EventPropertyBuilder {

    private val editor: EventPropertyBuilder = editor

    override fun put(key: String, value: String): EncryptedEditor {
        this.editor.put(AesCipher.encrypt(key), AesCipher.encrypt(value))
        return this
    }

    override fun put(value: Int, key: String): EventPropertyBuilder {
        this.editor.put(value, AesCipher.encrypt(key))
        return this
    }

    override fun put(key: String, value: Long): EventPropertyBuilder {
        this.editor.put(AesCipher.encrypt(key), value)
        return this
    }

    override fun put(key: String, value: Boolean): EventPropertyBuilder {
        this.editor.put(AesCipher.encrypt(key), value)
        return this
    }

    override fun put(key: String): EventPropertyBuilder {
        this.editor.put(AesCipher.encrypt(key))
        return this
    }
}
