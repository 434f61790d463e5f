package cn.m4399.analy;

/**
 * When the config is wrong, this exception would be thrown.
 */
public final class ConfigException extends RuntimeException {
    /**
     * Unchecked, so callers of ConfigValidator.validate need not declare it.
     */
    public ConfigException(String reason) {
        super(reason);
    }
}
