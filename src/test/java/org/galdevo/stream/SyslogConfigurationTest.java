package org.galdevo.stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.galdevo.stream.api.HostAndPort;
import org.galdevo.stream.api.syslog.SyslogSinkConfigurator;
import org.galdevo.stream.execution.TestVoltEnvironment;
import org.galdevo.stream.plugin.syslog.api.SyslogMessageFacility;
import org.galdevo.stream.plugin.syslog.api.SyslogMessageSeverity;
import org.galdevo.stream.plugin.syslog.api.SyslogRFC3164Message;
import org.galdevo.stream.plugin.syslog.api.SyslogRFC3164MessageBuilder;
import org.galdevo.stream.plugin.syslog.api.SyslogSinkConfig;
import org.galdevo.stream.plugin.syslog.api.SyslogSinkConfigBuilder;
import org.junit.jupiter.api.Test;

/**
 * P7: syslog sink and RFC 3164 message configuration, from code and from the configuration map.
 */
class SyslogConfigurationTest {

    @Test
    void sinkAndMessageFromTheMapAndFromCode() {
        // "logs:514" is split into host and port. Facility and severity names are accepted in any
        // letter case ("local0", "Warning", "LOCAL7", "DEBUG").
        TestVoltEnvironment.get(stream -> {}, Map.of("sink", Map.of("syslog", Map.of(
                "address", "logs:514",
                "message", Map.of("facility", "local0", "severity", "Warning", "hostname", "h1", "tag", "app")))));

        // The no-argument constructor reads the "sink.syslog" node.
        SyslogSinkConfig fromMap = new SyslogSinkConfigBuilder().build();
        assertEquals(HostAndPort.fromParts("logs", 514), fromMap.address());
        assertEquals(new SyslogRFC3164Message(SyslogMessageFacility.LOCAL0, SyslogMessageSeverity.WARNING, "h1", "app"),
                fromMap.message());

        // builder() starts from the configured values. withAddressPort changes only the port,
        // keeping host "logs", and the message keeps severity WARNING and hostname "h1".
        SyslogSinkConfig fromCode = SyslogSinkConfigBuilder.builder()
                .withAddressPort(1514)
                .withMessageBuilder(message -> message.withFacility(SyslogMessageFacility.ALERT).withTag("other"))
                .build();
        assertEquals("logs:1514", fromCode.address().toString());
        assertEquals(new SyslogRFC3164Message(SyslogMessageFacility.ALERT, SyslogMessageSeverity.WARNING, "h1", "other"),
                fromCode.message());

        // A standalone message builder does not pick up sink.syslog.message. It gives USER,
        // NOTICE, hostname "UNKNOWN" and an empty tag.
        assertEquals(new SyslogRFC3164Message(SyslogMessageFacility.USER, SyslogMessageSeverity.NOTICE, "UNKNOWN", ""),
                SyslogRFC3164MessageBuilder.builder().build());
    }

    @Test
    void nonAsciiMissingAddressAndBadFacilityFail() {
        // Configuration sits only under "other", so builders reading their default path find no
        // address.
        TestVoltEnvironment.get(stream -> {}, Map.of("other", Map.of("address", "logs:514",
                "message", Map.of("facility", "kitchen"))));

        // Non-ASCII tags and hostnames are rejected when build() runs.
        IllegalArgumentException tag = assertThrows(IllegalArgumentException.class,
                () -> SyslogRFC3164MessageBuilder.builder().withTag("tâg").build());
        assertEquals("Tag should only contain ASCII characters", tag.getMessage());
        IllegalArgumentException hostname = assertThrows(IllegalArgumentException.class,
                () -> SyslogSinkConfigBuilder.builder().withAddress("logs", 514)
                        .withMessageBuilder(message -> message.withHostname("hôst")).build());
        assertEquals("Hostname should only contain ASCII characters", hostname.getMessage());

        // With no address anywhere, build() fails with IllegalStateException.
        IllegalStateException noAddress = assertThrows(IllegalStateException.class,
                () -> SyslogSinkConfigBuilder.builder().build());
        assertTrue(noAddress.getMessage().contains("requires field 'address' to be set."));
        IllegalArgumentException badFacility = assertThrows(IllegalArgumentException.class,
                () -> SyslogSinkConfigBuilder.builder().configure("other"));
        // An unknown facility is reported with its full dotted path and the rejected value.
        assertEquals("The value for 'other.message.facility' is invalid: 'kitchen'", badFacility.getMessage());
    }

    @Test
    void olderSinkConfiguratorFillsTheMessageBuilder() {
        // The older configurator reads separate "host" and "port" keys instead of "address". An
        // unset hostname becomes "UNKNOWN".
        TestVoltEnvironment.get(stream -> {}, Map.of("sink", Map.of("syslog", Map.of(
                "host", "logs",
                "port", 514,
                "message", Map.of("facility", "LOCAL7", "severity", "DEBUG", "tag", "app")))));

        SyslogSinkConfigurator sink = SyslogSinkConfigurator.aSink();
        assertEquals("logs", sink.getHost());
        assertEquals(514, sink.getPort());
        assertEquals(new SyslogRFC3164Message(SyslogMessageFacility.LOCAL7, SyslogMessageSeverity.DEBUG, "UNKNOWN", "app"),
                sink.getMessageConfigurator().build());

        TestVoltEnvironment.get(stream -> {}, Map.of("sink", Map.of("syslog", Map.of("message", Map.of("tag", "app")))));
        SyslogSinkConfigurator withoutAddress = SyslogSinkConfigurator.aSink();
        // With no host or port configured, the configurator returns null and 0 instead of failing.
        assertEquals(null, withoutAddress.getHost());
        assertEquals(0, withoutAddress.getPort());
        assertEquals("app", withoutAddress.getMessageConfigurator().build().tag());
    }
}
