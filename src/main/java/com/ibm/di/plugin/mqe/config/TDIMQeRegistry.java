package com.ibm.di.plugin.mqe.config;

import com.ibm.mqe.MQeFields;
import com.ibm.mqe.registry.MQePrivateRegistryConfigure;

import java.util.Date;

/**
 * The configuration file must contain a Registry section. Its PIN opens the registry and is kept
 * for renewal.
 */
final class TDIMQeRegistry {
    /**
     * The registry configuration object.
     */
    MQePrivateRegistryConfigure regConfig;
    String regPin;

    /**
     * Opens the private registry of the given entity, using the Registry section
     * of the queue manager configuration file.
     * 
     * @param entityName name of the entity that owns the private registry
     * @param qmConfigFile queue manager configuration file
     * @throws Exception if any errors occur
     */
    TDIMQeRegistry(String entityName, String qmConfigFile) throws Exception {
        MQeFields sections = Utils.loadConfigFile(qmConfigFile);
        MQeFields regSection = sections.getFields("Registry");

        regPin = regSection.getAscii("PIN");
        regConfig = new MQePrivateRegistryConfigure(entityName, regSection, regPin);
    }

    /**
     * Renews the registry's security certificates.
     * 
     * @throws Exception if any errors occur
     */

    public void renew(String reqPin, String certServerIPAndPort) throws Exception {
        // The current time in milliseconds makes each renewal's prefix distinct, e.g. 123456789
        // gives "123456789_". Two renewals in the same millisecond would share a prefix.
        final String uniquePrefix = Long.toString((new Date()).getTime());
        regConfig.renewCertificates(regPin, reqPin, certServerIPAndPort,
                                    uniquePrefix + "_");
    }

    public void close() {
        regConfig.close();
    }
}
