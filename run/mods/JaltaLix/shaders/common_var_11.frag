varying vec2 fsUV;
varying vec3 fsNormal;
varying vec4 fsColor;
uniform sampler2D diffuseTexture;
uniform int useTexture;
uniform vec3 lightPos;
