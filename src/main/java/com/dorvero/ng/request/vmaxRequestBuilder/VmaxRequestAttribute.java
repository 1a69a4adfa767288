package com.dorvero.ng.request.vmaxRequestBuilder;

/** One key/value of an ad request; each subclass names its key and says which values are valid. */
public abstract class VmaxRequestAttribute {
    protected String key;
    protected Object value;
    protected boolean required;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    /** Whether a cached response may only stand in for a request whose value of this attribute is the same. */
    public boolean shouldBeUnique() {
        return true;
    }

    public abstract boolean validate();

    public abstract boolean compare(VmaxRequestAttribute requestAttribute);
}
