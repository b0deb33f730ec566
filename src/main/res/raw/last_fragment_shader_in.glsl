// The frame darkens over the video's last seconds: tail runs from 0 to 1.
varying highp vec2 textureCoordinate;

uniform sampler2D inputImageTexture;
uniform lowp float tail;

void main()
{
    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);
    gl_FragColor = vec4(color.rgb * (1.0 - 0.7 * tail), color.a);
}
