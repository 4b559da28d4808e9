/*
 * Describes the parts of a multipart form. Every part has a field name and a raw content type
 * whose charset may be null. A part's content is either a file, with a file name stored apart from
 * the file and free to differ from its name, or inline text. All fields are final and set in
 * constructors.
 */
package com.intellij.httpClient.execution;

import java.io.File;
import java.nio.charset.Charset;
import org.jetbrains.annotations.Nullable;

/** One part of a multipart form. */
public abstract class RestClientFormBodyPart {
  private final String fieldName;
  private final RawContentType rawContentType;

  protected RestClientFormBodyPart(String fieldName, RawContentType rawContentType) {
    this.fieldName = fieldName;
    this.rawContentType = rawContentType;
  }

  public String getFieldName() {
    return fieldName;
  }

  public RawContentType getRawContentType() {
    return rawContentType;
  }

  /** A MIME type as given, and its charset when one was given. */
  public record RawContentType(String mimeType, @Nullable Charset charset) {
  }

  public static final class RestClientFileBodyPart extends RestClientFormBodyPart {
    private final String fileName;
    private final File file;

    public RestClientFileBodyPart(String fieldName, String fileName, File file, RawContentType rawContentType) {
      super(fieldName, rawContentType);
      this.fileName = fileName;
      this.file = file;
    }

    public String getFileName() {
      return fileName;
    }

    public File getFile() {
      return file;
    }
  }

  public static final class RestClientStringBodyPart extends RestClientFormBodyPart {
    private final String content;

    public RestClientStringBodyPart(String fieldName, String content, RawContentType rawContentType) {
      super(fieldName, rawContentType);
      this.content = content;
    }

    public String getContent() {
      return content;
    }
  }
}
