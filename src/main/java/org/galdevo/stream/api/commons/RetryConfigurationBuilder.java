/*
 * Collects retry settings (a retry count plus a starting and a maximum backoff delay) and turns
 * them into a RetryConfiguration. Values start at fixed defaults and can be replaced through the
 * fluent with-methods, or from a Configuration section through configureBuilder. build() reads
 * whatever the fields hold at that moment, so later calls override earlier ones.
 */
package org.galdevo.stream.api.commons;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.galdevo.stream.execution.Configuration;
import org.galdevo.stream.utils.DurationParser;

public final class RetryConfigurationBuilder {

  private Integer retries;
  private Duration backoffDelay;
  private Duration maxBackoffDelay;

  /**
   * Defaults are 3 retries, a 0.2 second backoff and a 3 second maximum, written as ISO-8601
   * duration text and parsed the same way as configuration values.
   */
  public RetryConfigurationBuilder() {
    this.retries = 3;
    this.backoffDelay = DurationParser.parse("PT0.2S");
    this.maxBackoffDelay = DurationParser.parse("PT3S");
  }

  public RetryConfiguration build() {
    return new RetryConfiguration(retries, backoffDelay, maxBackoffDelay);
  }

  public RetryConfigurationBuilder withRetries(Integer retries) {
    this.retries = retries;
    return this;
  }

  /**
   * The TimeUnit is mapped to its ChronoUnit, so withBackoffDelay(200, TimeUnit.MILLISECONDS)
   * gives the same 0.2 second Duration as the default.
   */
  public RetryConfigurationBuilder withBackoffDelay(long amount, TimeUnit unit) {
    this.backoffDelay = Duration.of(amount, unit.toChronoUnit());
    return this;
  }

  public RetryConfigurationBuilder withBackoffDelayString(String durationString) {
    this.backoffDelay = DurationParser.parse(durationString);
    return this;
  }

  public RetryConfigurationBuilder withBackoffDelay(Duration backoffDelay) {
    this.backoffDelay = backoffDelay;
    return this;
  }

  public RetryConfigurationBuilder withMaxBackoffDelay(long amount, TimeUnit unit) {
    this.maxBackoffDelay = Duration.of(amount, unit.toChronoUnit());
    return this;
  }

  public RetryConfigurationBuilder withMaxBackoffDelayString(String durationString) {
    this.maxBackoffDelay = DurationParser.parse(durationString);
    return this;
  }

  public RetryConfigurationBuilder withMaxBackoffDelay(Duration maxBackoffDelay) {
    this.maxBackoffDelay = maxBackoffDelay;
    return this;
  }

  /**
   * Matches value against the constant names ignoring case; path is used only to build the error
   * message when nothing matches.
   */
  private <T extends Enum> T fromString(T[] enums, String path, String value) {
    for (T e : enums) {
      if (e.name().equalsIgnoreCase(value)) {
        return e;
      }
    }
    throw new IllegalArgumentException("The value for '" + path + "' is invalid: '" + value + "'");
  }

  /**
   * Reads retries, backoffDelay and maxBackoffDelay under path, and a key with no value leaves its
   * field unchanged, so missing keys keep the defaults or earlier settings; returning this lets
   * the caller reassign its reference to the same instance.
   */
  public RetryConfigurationBuilder configureBuilder(Configuration configuration, String path) {
    Configuration.ConfigurationPart retriesPart = configuration.findByPath(path, "retries");
    if (retriesPart.hasValue()) {
      this.retries = retriesPart.asInt();
    }
    Configuration.ConfigurationPart backoffDelayPart = configuration.findByPath(path, "backoffDelay");
    if (backoffDelayPart.hasValue()) {
      this.backoffDelay = DurationParser.parse(backoffDelayPart.getValue());
    }
    Configuration.ConfigurationPart maxBackoffDelayPart = configuration.findByPath(path, "maxBackoffDelay");
    if (maxBackoffDelayPart.hasValue()) {
      this.maxBackoffDelay = DurationParser.parse(maxBackoffDelayPart.getValue());
    }
    return this;
  }

  public static RetryConfigurationBuilder builder() {
    return new RetryConfigurationBuilder();
  }
}
