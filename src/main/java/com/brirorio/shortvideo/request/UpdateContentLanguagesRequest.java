/*
 * Pairs a user id with a language list that starts empty; Lombok generates the accessors.
 */
package com.brirorio.shortvideo.request;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class UpdateContentLanguagesRequest {

    private String userId;
    private List<String> languages = new ArrayList<>();



}
