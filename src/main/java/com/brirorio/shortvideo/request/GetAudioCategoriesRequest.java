/*
 * Empty class with no fields or Lombok annotations, so instances carry no data.
 */
package com.brirorio.shortvideo.request;

public class GetAudioCategoriesRequest {
}
