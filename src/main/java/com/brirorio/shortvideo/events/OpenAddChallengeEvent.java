/*
 * Event holding a challenge id; Lombok generates its constructor, getter, equality and toString.
 */
package com.brirorio.shortvideo.events;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
public class OpenAddChallengeEvent {

    private String challengeId;
}
