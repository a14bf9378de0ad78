/*
 * Lists the alert types, each with a lowercase string value and two flags that tell whether the
 * type supports filtering by objects and by rules. Every constant overrides both abstract methods
 * in its own body, and toEnum maps a stored string back to its constant.
 */
package com.zennoro.inform.data.sysreporter.alerts;

public enum TPDThresholdAlertType {
    /**
     * PORT, VLUN, PD, QOS and RCVV support both kinds of filter.
     */
    PORT("port") {
        @Override
        public boolean supportsFilterByObjects() {
            return true;
        };

        @Override
        public boolean supportsFilterByRules() {
            return true;
        };
    },
    VLUN("vlun") {
        @Override
        public boolean supportsFilterByObjects() {
            return true;
        };

        @Override
        public boolean supportsFilterByRules() {
            return true;
        };
    },
    PD("pd") {
        @Override
        public boolean supportsFilterByObjects() {
            return true;
        };

        @Override
        public boolean supportsFilterByRules() {
            return true;
        };
    },
    /**
     * LD, CACHE and the five space types support neither kind of filter.
     */
    LD("ld") {
        @Override
        public boolean supportsFilterByObjects() {
            return false;
        };

        @Override
        public boolean supportsFilterByRules() {
            return false;
        };
    },
    /**
     * CMP, CPU and LINK support object filtering only.
     */
    CMP("cmp") {
        @Override
        public boolean supportsFilterByObjects() {
            return true;
        };

        @Override
        public boolean supportsFilterByRules() {
            return false;
        };
    },
    CPU("cpu") {
        @Override
        public boolean supportsFilterByObjects() {
            return true;
        };

        @Override
        public boolean supportsFilterByRules() {
            return false;
        };
    },
    LINK("link") {
        @Override
        public boolean supportsFilterByObjects() {
            return true;
        };

        @Override
        public boolean supportsFilterByRules() {
            return false;
        };
    },
    QOS("qos") {
        @Override
        public boolean supportsFilterByObjects() {
            return true;
        };

        @Override
        public boolean supportsFilterByRules() {
            return true;
        };
    },
    /**
     * RCOPY is the only type that supports rule filtering without object filtering.
     */
    RCOPY("rcopy") {
        @Override
        public boolean supportsFilterByObjects() {
            return false;
        };

        @Override
        public boolean supportsFilterByRules() {
            return true;
        };
    },
    RCVV("rcvv") {
        @Override
        public boolean supportsFilterByObjects() {
            return true;
        };

        @Override
        public boolean supportsFilterByRules() {
            return true;
        };
    },
    CACHE("cache") {
        @Override
        public boolean supportsFilterByObjects() {
            return false;
        };

        @Override
        public boolean supportsFilterByRules() {
            return false;
        };
    },
    LDSPACE("ldspace") {
        @Override
        public boolean supportsFilterByObjects() {
            return false;
        };

        @Override
        public boolean supportsFilterByRules() {
            return false;
        };
    },
    PDSPACE("pdspace") {
        @Override
        public boolean supportsFilterByObjects() {
            return false;
        };

        @Override
        public boolean supportsFilterByRules() {
            return false;
        };
    },
    CPGSPACE("cpgspace") {
        @Override
        public boolean supportsFilterByObjects() {
            return false;
        };

        @Override
        public boolean supportsFilterByRules() {
            return false;
        };
    },
    SYSSPACE("sysspace") {
        @Override
        public boolean supportsFilterByObjects() {
            return false;
        };

        @Override
        public boolean supportsFilterByRules() {
            return false;
        };
    },
    VVSPACE("vvspace") {
        @Override
        public boolean supportsFilterByObjects() {
            return false;
        };

        @Override
        public boolean supportsFilterByRules() {
            return false;
        };
    };

    private String value;

    /**
     * Abstract, so a new constant must supply a body with both methods or the enum will not
     * compile.
     */
    public abstract boolean supportsFilterByObjects();

    public abstract boolean supportsFilterByRules();

    /**
     * This value is the string that toEnum matches; keep values unique, since toEnum returns the
     * first match in declaration order.
     */
    TPDThresholdAlertType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
    
    /**
     * Exact, case-sensitive match with no fallback, unlike the severity lookup, so "PORT", null or
     * an unknown name returns null and callers must check for it.
     */
    public static TPDThresholdAlertType toEnum(String value) {
        for (TPDThresholdAlertType enumObj : TPDThresholdAlertType.values()) {
            if (enumObj.value.equals(value)) {
                return enumObj;
            }
        }
        return null;
    }
}
